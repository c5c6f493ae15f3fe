/*
 * An enum of three constants, Correct, Timeout and Exception, carrying no data.
 */
package mediaController

enum class Responser {
    Correct,
    Timeout,
    Exception
}
