/*
 * Kotlin function reference bound to a DataExportViewModel that exposes its negative-button label
 * lookup as a Function1 from int to int. TitleObserver passes it to
 * ReadyState.Companion.fromString. invoke unboxes a Number, calls negativeButtonTextResFor on the
 * bound receiver and boxes the result. getName, getOwner and getSignature supply reflection
 * metadata.
 */
package com.lorsatia.appsupport.dataexport;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;
import kotlin.jvm.internal.Reflection;

final class NegativeButtonFunction extends FunctionReference implements Function1 {
  NegativeButtonFunction(DataExportViewModel viewModel) {
    // Arity 1; the view model is stored as the bound receiver that negativeButton casts back.
    super(1, viewModel);
  }

  @Override
  public final String getName() {
    return "negativeButton";
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(DataExportViewModel.class);
  }

  @Override
  public final String getSignature() {
    return "negativeButton(I)I";
  }

  public final int negativeButton(int state) {
    return DataExportViewModel.negativeButtonTextResFor((DataExportViewModel)this.receiver, state);
  }

  @Override
  public Object invoke(Object value) {
    // A non-Number argument throws ClassCastException.
    return Integer.valueOf(this.negativeButton(((Number)value).intValue()));
  }
}
