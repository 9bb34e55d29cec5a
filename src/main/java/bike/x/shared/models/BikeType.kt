/*
 * Maps raw bike type strings to BikeType values, each with a display label from Strings and a
 * numeric priority. The companion's invoke turns an incoming string, possibly null or unknown,
 * into an entry by case-insensitive match on type. It falls back to STANDARD when nothing matches,
 * so callers always get a non-null value. Label and priority are each computed per call from a
 * when over the entry.
 */
package bike.x.shared.models

/**
 * Represents the various types or categories of bikes available in the system.
 *
 * Each bike type is associated with a raw string [type] and
 * provides a [localizedValue] for UI presentation.
 */
enum class BikeType(val type: String) {
    /**
     * invoke matches on these type strings after lowercasing both sides, so two entries whose
     * strings differ only in case could never both be reached; the earlier-declared one would win.
     */
    BAKFIETS("bakfiets"),
    CARGO("cargo"),
    E_BIKE("e-bike"),
    ECOMAMA("ecomama"),
    ESTHEREA("estherea"),
    E_BIKE_TO_GO("e_bike_to_go"),
    G_AMSTERDAM("g_amsterdam"),
    KIDS("kids"),
    MEN("men"),
    MHB1("mhb1"),
    MHB2("mhb2"),
    MHB3("mhb3"),
    MHB4("mhb4"),
    MHB5("mhb5"),
    MHB6("mhb6"),
    MHB7("mhb7"),
    MHB8("mhb8"),
    MHB9("mhb9"),
    MHB10("mhb10"),
    MHB11("mhb11"),
    MHB12("mhb12"),
    MHB13("mhb13"),
    MHB14("mhb14"),
    MHB15("mhb15"),
    MHB_AMSTERDAM("mhbamsterdam"),
    NH_BIKE("nhbike"),
    STANDARD("standard"),
    SPEED_PADELIC("speed_padelic"),
    TANDEM("tandem"),
    TOUR_FIETS("tour_fiets"),
    UNISEX("unisex"),
    REGULAR_BIKE("regular_bike"),
    NH_SCHIPHOL("nh_schiphol"),
    HYATT_SCHIPHOL("hyatt_schiphol"),
    LEONARDO_HOTEL("leonardo_hotel"),
    YAYS_SALTHOUSE("yays_salthouse"),
    YAYS_MARITIME("yays_maritime"),
    HOTEL_AME("hotel_ame"),
    BOB_W_OOST("bob_w_oost"),
    BOB_W_NOORD("bob_w_noord"),
    PRINSEN_HOTEL("prinsen_hotel"),
    DOWN_TOWN("down_town"),
    IF_BOUTIQUE("if_boutique"),
    PARK_INN_WEST("park_inn_west"),
    FOX_HOTEL("fox_hotel"),
    FOX_HOTEL_SCHEVENINGEN("fox_hotel_scheveningen"),
    HEYE_130("heye_130"),
    MHB_BERLIN("mhbberlin"),
    STADSFIETS_FIETSZAK("stadsfiets_fietszak"),
    STADSFIETS_KINDERSTOEL("stadsfiets_kinderstoel"),
    E_BIKE_FIETSZAK("e-bike_fietszak"),
    E_BIKE_KINDERSTOEL("e-bike_kinderstoel"),
    E_BAKFIETS_KIND("e-bakfiets_kind"),
    E_BAKFIETS_CARGO("e-bakfiets_cargo"),
    /**
     * The semicolon ends the entry list and is required before the members that follow.
     */
    E_BIKE_LOCKER("ebike_locker");

    // Helper to get localized string based on the enum type
    fun localizedValue(): String = when (this) {
        // This when has no else branch, so adding an entry fails compilation until a label branch
        // is added here.
        BAKFIETS -> Strings.bikeTypeBakfiets
        CARGO -> Strings.bikeTypeCargo
        E_BIKE -> Strings.bikeTypeEBike
        ECOMAMA -> Strings.bikeTypeEcomama
        ESTHEREA -> Strings.bikeTypeEstherea
        E_BIKE_TO_GO -> Strings.bikeTypeEBikeToGo
        G_AMSTERDAM -> Strings.bikeTypeGAmsterdam
        KIDS -> Strings.bikeTypeKids
        MEN -> Strings.bikeTypeMen
        MHB1 -> Strings.bikeTypeMhb1
        MHB2 -> Strings.bikeTypeMhb2
        MHB3 -> Strings.bikeTypeMhb3
        MHB4 -> Strings.bikeTypeMhb4
        MHB5 -> Strings.bikeTypeMhb5
        MHB6 -> Strings.bikeTypeMhb6
        MHB7 -> Strings.bikeTypeMhb7
        MHB8 -> Strings.bikeTypeMhb8
        MHB9 -> Strings.bikeTypeMhb9
        MHB10 -> Strings.bikeTypeMhb10
        MHB11 -> Strings.bikeTypeMhb11
        MHB12 -> Strings.bikeTypeMhb12
        MHB13 -> Strings.bikeTypeMhb13
        MHB14 -> Strings.bikeTypeMhb14
        MHB15 -> Strings.bikeTypeMhb15
        MHB_AMSTERDAM -> Strings.bikeTypeMhbamsterdam
        // NH_BIKE's label key is bikeTypeNhHotel, not one named after nhbike.
        NH_BIKE -> Strings.bikeTypeNhHotel
        STANDARD -> Strings.bikeTypeStandard
        SPEED_PADELIC -> Strings.bikeTypeSpeedPadelic
        TANDEM -> Strings.bikeTypeTandem
        TOUR_FIETS -> Strings.bikeTypeTourFiets
        UNISEX -> Strings.bikeTypeUnisex
        REGULAR_BIKE -> Strings.bikeTypeRegularBike
        NH_SCHIPHOL -> Strings.bikeTypeNhSchiphol
        HYATT_SCHIPHOL -> Strings.bikeTypeHyattSchiphol
        LEONARDO_HOTEL -> Strings.bikeTypeLeonardoHotel
        YAYS_SALTHOUSE -> Strings.bikeTypeYaysSalthouse
        YAYS_MARITIME -> Strings.bikeTypeYaysMaritime
        HOTEL_AME -> Strings.bikeTypeHotelAme
        BOB_W_OOST -> Strings.bikeTypeBobWOost
        BOB_W_NOORD -> Strings.bikeTypeBobWNoord
        PRINSEN_HOTEL -> Strings.bikeTypePrinsenHotel
        DOWN_TOWN -> Strings.bikeTypeDownTown
        IF_BOUTIQUE -> Strings.bikeTypeIfBoutique
        PARK_INN_WEST -> Strings.bikeTypeParkInnWest
        FOX_HOTEL -> Strings.bikeTypeFoxHotel
        FOX_HOTEL_SCHEVENINGEN -> Strings.bikeTypeFoxHotelScheveningen
        HEYE_130 -> Strings.bikeTypeHeye130
        MHB_BERLIN -> Strings.bikeTypeMhbberlin
        STADSFIETS_FIETSZAK -> Strings.bikeTypeStadsfietsFietszak
        STADSFIETS_KINDERSTOEL -> Strings.bikeTypeStadsfietsKinderstoel
        E_BIKE_FIETSZAK -> Strings.bikeTypeEBikeFietszak
        E_BIKE_KINDERSTOEL -> Strings.bikeTypeEBikeKinderstoel
        E_BAKFIETS_KIND -> Strings.bikeTypeEBakfietsKind
        E_BAKFIETS_CARGO -> Strings.bikeTypeEBakfietsCargo
        // E_BIKE_LOCKER reuses the E_BIKE label, so both entries show the same text.
        E_BIKE_LOCKER -> Strings.bikeTypeEBike
    }

    /**
     * Assigns a priority value to the bike type.
     *
     * - [E_BIKE]: 5
     * - [STANDARD]: 10
     * - Others: 0
     */
    val priority: Int
        get() = when (this) {
            // Only E_BIKE and STANDARD get non-zero values; every other entry, including
            // E_BIKE_LOCKER, gets 0.
            E_BIKE -> 5
            STANDARD -> 10
            else -> 0
        }

    /**
     * Declaring invoke as an operator in the companion lets callers write BikeType(raw) as if
     * calling a constructor, while the real constructor still takes the non-null type string.
     */
    companion object {
        /** The default fallback bike type. */
        private val DEFAULT = STANDARD

        /**
         * Converts a string into a [BikeType], ignoring case.
         * Defaults to [STANDARD] if the input is null or does not match any known type.
         */
        operator fun invoke(type: String?): BikeType {
            // Scans entries in declaration order and returns the first lowercase match: "E-Bike"
            // becomes "e-bike" and yields E_BIKE, while null skips the let and an unknown string
            // such as "scooter" finds nothing, so both yield STANDARD.
            return type?.let { entries.find { it.type.lowercase() == type.lowercase() } } ?: DEFAULT
        }
    }
}
