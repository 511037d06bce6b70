/*
 * Kotlin function reference bound to a DataExportViewModel that exposes its positive-button label
 * lookup as a Function1 from int to int. TitleObserver passes it to
 * ReadyState.Companion.fromString. invoke unboxes a Number, calls positiveButtonTextResFor on the
 * bound receiver and boxes the result. getName, getOwner and getSignature supply reflection
 * metadata.
 */
package com.lorsatia.appsupport.dataexport;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;
import kotlin.jvm.internal.Reflection;

final class PositiveButtonFunction extends FunctionReference implements Function1 {
  PositiveButtonFunction(DataExportViewModel viewModel) {
    // Arity 1; the view model is stored as the bound receiver that positiveButton casts back.
    super(1, viewModel);
  }

  @Override
  public final String getName() {
    return "positiveButton";
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(DataExportViewModel.class);
  }

  @Override
  public final String getSignature() {
    return "positiveButton(I)I";
  }

  public final int positiveButton(int state) {
    return DataExportViewModel.positiveButtonTextResFor((DataExportViewModel)this.receiver, state);
  }

  @Override
  public Object invoke(Object value) {
    // A non-Number argument throws ClassCastException.
    return Integer.valueOf(this.positiveButton(((Number)value).intValue()));
  }
}
