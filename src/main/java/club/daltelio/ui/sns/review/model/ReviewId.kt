/*
 * Holds a single review id as a value object.
 */
package club.daltelio.ui.sns.review.model

class ReviewId(val reviewId: Long)
