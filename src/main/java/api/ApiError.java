package api;

/**
 * The error a call of app.resources.ResultCallback failed with. Nothing reads its contents yet.
 */
public class ApiError {
}
