package bike.x.shared.models

/**
 * The state a query keeps its documents to, by their active flag.
 */
enum class DocumentState {
    ACTIVE
}
