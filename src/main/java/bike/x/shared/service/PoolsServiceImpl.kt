package bike.x.shared.service

/**
 * Registered in Koin as the [PoolsService].
 */
class PoolsServiceImpl : PoolsService
