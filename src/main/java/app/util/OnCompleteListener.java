package app.util;

/**
 * A parameterless completion callback (login prompts, AuthGuard, SafeRunner).
 */
public interface OnCompleteListener {
    void onComplete();
}
