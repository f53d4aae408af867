package app.collections;

/** KotlinLambda under its minified name. */
public abstract class k_2 extends KotlinLambda {
    protected k_2(int arity) {
        super(arity);
    }
}
