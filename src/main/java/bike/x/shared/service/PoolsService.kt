package bike.x.shared.service

/**
 * The pools that group parking spots; registered in Koin, nothing reads a pool yet.
 */
interface PoolsService
