package bike.x.ui

import android.app.Application
import bike.x.shared.di.AndroidPlatformModuleFactory
import bike.x.shared.di.sharedModule
import bike.x.shared.di.viewModelModule
import com.dranoren.kaluga.base.AndroidHost
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Starts Koin with the Android platform module, the shared module and the view models.
 */
class XBApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AndroidHost.init(this)
        // A new Application may start in a process whose Koin is still running (as under test).
        stopKoin()
        startKoin {
            androidContext(this@XBApplication)
            modules(AndroidPlatformModuleFactory().createModule(), sharedModule, viewModelModule)
        }
    }
}
