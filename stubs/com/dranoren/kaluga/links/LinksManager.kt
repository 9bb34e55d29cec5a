// Stand-in for the kaluga library (com.dranoren.kaluga): the builder of a links manager. The project
// only registers the builder in Koin and never builds a manager, so it carries nothing.
package com.dranoren.kaluga.links

class LinksManager private constructor() {
    class Builder
}
