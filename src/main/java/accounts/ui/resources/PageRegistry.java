/*
 * Marks a type with the presenter classes it uses. RUNTIME retention keeps the list readable by
 * reflection while the app runs.
 */
package accounts.ui.resources;

import com.qihoo360.accounts.ui.base.p.BasePresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PageRegistry {
    Class<? extends BasePresenter>[] value();
}
