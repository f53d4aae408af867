package app.collections;

/** Kotlin's compiled-lambda base (kotlin.jvm.internal.Lambda) under the name the session sections' binders extend. */
public abstract class KotlinLambda extends kotlin.jvm.internal.Lambda {
    protected KotlinLambda(int arity) {
        super(arity);
    }
}
