// In-memory state of the backend stand-in (see BackendServer).
package backend;

public final class BackendState {
}
