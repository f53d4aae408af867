// AsyncJob's builder under the name the ticket scan screen imports: tasks.BackgroundTask (its Builder is inherited).
package r1;

public class BackgroundTask<T> extends tasks.BackgroundTask<T> {
}
