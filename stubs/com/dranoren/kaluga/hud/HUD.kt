// Stand-in for the kaluga library (com.dranoren.kaluga): builders of a loading overlay (HUD). The
// project only hands them to its view models and shows no HUD, so they carry nothing.
package com.dranoren.kaluga.hud

import com.dranoren.kaluga.architecture.viewmodel.PresenterBuilder

abstract class BaseHUD {
    abstract class Builder : PresenterBuilder
}

class HUD private constructor() : BaseHUD() {
    class Builder : BaseHUD.Builder()
}
