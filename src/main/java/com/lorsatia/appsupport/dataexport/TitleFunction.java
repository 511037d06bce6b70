/*
 * Kotlin function reference bound to a DataExportViewModel that exposes its title lookup as a
 * Function1 from int to int. TitleObserver passes it to ReadyState.Companion.fromString. invoke
 * unboxes a Number, calls titleResFor on the bound receiver and boxes the result. The other
 * overrides supply reflection metadata.
 */
package com.lorsatia.appsupport.dataexport;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;
import kotlin.jvm.internal.Reflection;

final class TitleFunction extends FunctionReference implements Function1 {
  TitleFunction(DataExportViewModel viewModel) {
    // Arity 1; the view model is stored as the bound receiver that title casts back.
    super(1, viewModel);
  }

  @Override
  public final String getName() {
    return "title";
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(DataExportViewModel.class);
  }

  @Override
  public final String getSignature() {
    return "title(I)I";
  }

  public final int title(int state) {
    return DataExportViewModel.titleResFor((DataExportViewModel)this.receiver, state);
  }

  @Override
  public Object invoke(Object value) {
    // A non-Number argument throws ClassCastException.
    return Integer.valueOf(this.title(((Number)value).intValue()));
  }
}
