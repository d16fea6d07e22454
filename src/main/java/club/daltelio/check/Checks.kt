/*
 * Declares an empty class with no members, state or behaviour.
 */
package club.daltelio.check

class Checks
