package club.daltelio.event

/**
 * Posted on the EventBus when the cart's item count may have changed; it carries no count, so
 * subscribers fetch the current one.
 */
class CartCountChangedEvent
