package bike.x.shared.mocks

import bike.x.shared.service.PoolsService

/**
 * The pools of a development build.
 */
class PoolsServiceMock : PoolsService
