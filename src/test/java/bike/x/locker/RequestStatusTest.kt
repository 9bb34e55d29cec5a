/*
 * Checks how RequestStatus reads a stored status: case is ignored, and null or an unknown word
 * such as "opened" gives NEW.
 */
package bike.x.locker

import bike.x.shared.models.locker.RequestStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestStatusTest {

    @Test
    fun parsesTheBackendStatusIgnoringCaseAndDefaultsToNew() {
        mapOf(
            "new" to RequestStatus.NEW, "pending" to RequestStatus.PENDING, "Approved" to RequestStatus.APPROVED,
            "REJECTED" to RequestStatus.REJECTED, null to RequestStatus.NEW, "opened" to RequestStatus.NEW,
        ).forEach { (stored, status) -> assertEquals("$stored", status, RequestStatus(stored)) }
    }
}
