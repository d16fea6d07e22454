/*
 * Empty marker interface; classes such as Switch implement it to tag themselves.
 */
package club.daltelio.baselibrary.model;

public interface NoProguard {

}
