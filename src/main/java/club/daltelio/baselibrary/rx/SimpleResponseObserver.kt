/*
 * Adds nothing to ResponseObserver, so subclasses still implement onSuccess and showError.
 */
package club.daltelio.baselibrary.rx

abstract class SimpleResponseObserver<T> : ResponseObserver<T>() {

}
