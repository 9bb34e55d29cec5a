/*
 * Declares one Koin module that maps each shared interface or class to how its instance is built,
 * either by an inline constructor lambda or by a separately defined definition object or function.
 * Most entries use single, so each container resolves one instance on first request and hands it
 * to every caller afterwards. A few use factory, and each lookup of those types builds a new
 * instance. The only state built outside Koin's control is the timer implementation, which is
 * created as soon as the module block runs and is captured by two definitions.
 */
package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.states.DropOffBikeFromLockerRequestStateRepo
import bike.x.shared.models.states.PickUpBikeFromLockerRequestStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.AxaLockKeySessionService
import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BeaconsService
import bike.x.shared.service.BikesService
import bike.x.shared.service.BikesServiceImpl
import bike.x.shared.service.BroadcastService
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneyFirestoreService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.JourneysServiceImpl
import bike.x.shared.service.KeysService
import bike.x.shared.service.LinksService
import bike.x.shared.service.LocksService
import bike.x.shared.service.MapService
import bike.x.shared.service.MerchantsService
import bike.x.shared.service.MerchantsServiceImpl
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PaymentConfigurationsServiceImpl
import bike.x.shared.service.PaymentService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.SystemServicesService
import bike.x.shared.service.TimerService
import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.TimerServiceManaged
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UsersService
import bike.x.shared.service.api.MessagingApi
import bike.x.shared.service.api.PaymentApi
import bike.x.shared.service.locker.LockerService
import bike.x.shared.service.locker.LockerServicesImpl
import bike.x.shared.service.monitoring.BluetoothMonitoringService
import bike.x.shared.service.monitoring.LocationMonitoringService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.service.monitoring.NetworkMonitoring
import bike.x.shared.service.monitoring.PermissionsService
import bike.x.shared.util.api.ApiKeyStorage

import com.dranoren.kaluga.bluetooth.BluetoothService
import com.dranoren.kaluga.bluetooth.beacons.DefaultBeacons
import com.dranoren.kaluga.links.LinksManager

import org.koin.dsl.bind
import org.koin.dsl.module

// DI module for shared logic
val sharedModule = module {
    // The definition is passed as a value instead of a lambda; being a single, it is invoked at
    // most once per Koin container.
    single<FirestoreService>(definition = SharedFirestoreService)
    // bind adds RoutingNavigator as a second lookup key for this same instance, so asking for
    // either type yields the one HomeRoutingNavigator.
    single<HomeRoutingNavigator> { HomeRoutingNavigator() } bind RoutingNavigator::class
    single<Images.Danger> { Images.Danger() }
    single<Colors> { Colors() }

    // Timer services: one instance shared by both interfaces
    val timerService = TimerServiceImpl()
    // timerService is built eagerly when sharedModule is initialised, not lazily like the singles,
    // and both definitions receive this same object, so state set through TimerServiceManaged is
    // visible through TimerService.
    single<TimerServiceManaged>(definition = TimerServiceManagedDefinition(timerService))
    single<TimerService>(definition = TimerServiceDefinition(timerService))

    // Bluetooth & monitoring
    single<SystemServicesService>(definition = SystemServicesServiceDefinition())
    single<PermissionsService>(definition = PermissionsServiceDefinition)
    // factory means every injection of BluetoothService gets a separate instance, unlike the
    // single monitoring service registered next to it.
    factory<BluetoothService>(definition = BluetoothServiceDefinition)
    single<BluetoothMonitoringService>(definition = SharedBluetoothMonitoringService)
    single<DefaultBeacons>(definition = SharedDefaultBeacons)
    single<BeaconsService> { BeaconsService() }
    single<LocationService>(definition = SharedLocationService)
    single<NetworkMonitoring> { NetworkMonitoring() }
    single<LocationMonitoringService> { LocationMonitoringService() }

    // Links & map
    single<LinksManager.Builder> { LinksManager.Builder() }
    // These services are created on first request with no constructor arguments; any dependencies
    // they need must be resolved from the container themselves.
    single<LinksService> { LinksService() }
    single<MapService> { MapService() }
    single<BroadcastService> { BroadcastService() }

    // Locks & Keys
    single<AxaLockService> { AxaLockService() }
    single<AxaLockKeySessionService> { AxaLockKeySessionService() }
    single<KeysService> { KeysService() }

    // Payments & services
    single<PaymentService> { PaymentService() }
    // The type argument is the lookup key, so callers must ask for PaymentConfigurationsService;
    // asking for PaymentConfigurationsServiceImpl finds no definition. The same holds for the
    // other Impl registrations below.
    single<PaymentConfigurationsService> { PaymentConfigurationsServiceImpl() }
    single<BikesService> { BikesServiceImpl() }
    single<LockerService> { LockerServicesImpl() }
    single<GeoParkingSpotService> { GeoParkingSpotService() }
    single<JourneysService> { JourneysServiceImpl() }
    single<JourneyFirestoreService> { JourneyFirestoreService() }
    single<LocksService> { LocksService() }
    single<MerchantsService> { MerchantsServiceImpl() }

    // States repos
    single<ActiveJourneysStateRepo>(definition = ActiveJourneysStateRepoDefinition())
    // Registered with factory, so each pick-up or drop-off flow gets its own state repo instead of
    // sharing one.
    factory<PickUpBikeFromLockerRequestStateRepo>(definition = PickUpBikeFromLockerRequestStateRepoDefinition)
    factory<DropOffBikeFromLockerRequestStateRepo>(definition = DropOffBikeFromLockerRequestStateRepoDefinition)
    // Booking state, like active journeys, is a single, so every screen that injects it reads and
    // writes the same repo.
    single<BookingStateRepo>(definition = BookingStateRepoDefinition())

    // Parking, pools, reservations, subscriptions
    single<ParkingSpotsService>(definition = ParkingSpotsServiceDefinition())
    single<PoolsService>(definition = PoolsServiceDefinition())
    single<ReservationsService>(definition = ReservationsServiceDefinition())
    single<SubscriptionPlansService>(definition = SubscriptionPlansServiceDefinition())
    single<SubscriptionsService>(definition = SubscriptionsServiceDefinition())
    single<UserAuthService>(definition = UserAuthServiceDefinition())
    single<UsersService>(definition = UsersServiceDefinition())

    // API services
    single<PaymentApi>(definition = PaymentApiDefinition())
    single<MessagingApi>(definition = MessagingApiDefinition())
    single<ApiKeyStorage>(definition = ApiKeyStorageDefinition())
}
