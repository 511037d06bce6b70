/*
 * Empty abstract generic type whose third parameter must extend ExceptionBase.
 */
package unnamed;

public abstract class Outcome<R,E,X extends ExceptionBase> {

}
