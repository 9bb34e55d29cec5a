package bike.x.shared.mocks

import bike.x.shared.util.TargetColors

/**
 * The target colours of a development build: the shared ones.
 */
class MockTargetColors : TargetColors()
