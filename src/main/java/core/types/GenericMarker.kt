/*
 * Declares an empty generic interface that takes a type parameter T and has no members.
 */
package core.types

interface GenericMarker<T>
