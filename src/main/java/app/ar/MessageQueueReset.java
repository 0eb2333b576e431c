/*
 * Static reset hook whose body is empty, so a call has no effect.
 */
package app.ar;

/**
 * Part of the runtime reset. No queue of this kind exists in the project, so there is nothing to
 * drop.
 */
public final class MessageQueueReset {

	public static void reset() {
	}
}
