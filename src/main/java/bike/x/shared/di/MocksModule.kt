package bike.x.shared.di

import bike.x.shared.models.AppConfig
import bike.x.shared.models.data.Subscription
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.SystemServicesService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.monitoring.BluetoothMonitoringService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.service.monitoring.NetworkMonitoring
import bike.x.shared.service.monitoring.PermissionsService
import bike.x.shared.util.TargetColors
import bike.x.shared.util.TargetStrings
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Registers the Mocks* definitions; loaded after the shared module, its singles replace the real
 * services with in-memory ones whose flags are fixed here.
 */
fun mocksModule(
    isLoggedIn: Boolean = true,
    isLocationGranted: Boolean = true,
    isBluetoothGranted: Boolean = true,
    subscriptions: List<Subscription> = emptyList(),
): Module = module {
    single<AppConfig>(definition = MocksAppConfig)
    single<BluetoothMonitoringService>(definition = MocksBluetoothMonitoringService(isBluetoothGranted))
    single<LocationService>(definition = MocksLocationService)
    single<NetworkMonitoring>(definition = MocksNetworkMonitoring)
    single<PaymentConfigurationsService>(definition = MocksPaymentConfigurationsService)
    single<PermissionsService>(definition = MocksPermissionsService(isLocationGranted, isBluetoothGranted))
    single<PoolsService>(definition = MocksPoolsService)
    single<ReservationsService>(definition = MocksReservationsService)
    single<SubscriptionPlansService>(definition = MocksSubscriptionPlansService)
    single(named("SubscriptionsSymbol")) { subscriptions }
    single<SubscriptionsService>(definition = MocksSubscriptionsService)
    single<SystemServicesService>(definition = MocksSystemServicesService)
    single<TargetColors>(definition = MocksTargetColors)
    single<TargetStrings>(definition = MocksTargetStrings)
    single<UserAuthService>(definition = MocksUserAuthService(isLoggedIn))
}
