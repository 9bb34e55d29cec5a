package bike.x.shared.di

import android.content.Context
import bike.x.R
import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.Environment
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.service.ChatService
import bike.x.shared.util.TargetColors
import bike.x.shared.util.TargetStrings
import com.dranoren.kaluga.bluetooth.BluetoothBuilder
import com.dranoren.kaluga.location.LocationStateRepoBuilder
import com.dranoren.kaluga.permissions.base.Permissions
import com.dranoren.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.Dispatchers
import standin.SupportChat
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * The Android platform module: what the shared code injects and only the platform can give. The
 * build's settings (environment, client, merchant, payment URL) are read from res/values/config.xml.
 */
class AndroidPlatformModuleFactory : BasePlatformModuleFactory() {

    override val declaration: Module.() -> Unit = {
        single<AppConfig> { AndroidAppConfig(androidContext()) }
        single<AppVariant> {
            val context = androidContext()
            AppVariant(
                merchant = context.getString(R.string.config_merchant),
                isChatEnabled = context.resources.getBoolean(R.bool.config_chat_enabled),
                type = AppVariantType.valueOf(context.getString(R.string.config_variant_type)),
            )
        }
        single<TargetStrings> { TargetStrings() }
        single<TargetColors> { TargetColors() }
        single<ExternalAppHandler> { ExternalAppHandler() }
        single<ChatService> { SupportChat() }
        single<LocationPermission> { LocationPermission() }
        single<LocationStateRepoBuilder> { LocationStateRepoBuilder() }
        single<BluetoothBuilder> { BluetoothBuilder(Permissions()) }
    }

    override fun platformDefinitions() = PlatformDefinitions(
        coroutineContextDefinition = { Dispatchers.Main },
        minLocationUpdateDistance = 10f,
    )

    private class AndroidAppConfig(context: Context) : AppConfig {
        override val version: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        override val host: String = context.getString(R.string.config_host)
        override val client: String = context.getString(R.string.config_client)
        override val env: Environment = Environment.valueOf(context.getString(R.string.config_environment))
        override val paymentURL: String = context.getString(R.string.config_payment_url)
    }
}
