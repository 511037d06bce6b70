package com.lorsatia.appsupport.dataexport;

import unnamed.Function1;
import unnamed.FunctionReference;
import unnamed.KDeclarationContainer;
import unnamed.Reflection;

/**
 * Function passed to ReadyState.fromString: takes a state number and returns the view model's
 * negative button resource, the same for every state.
 */
final class NegativeButtonFunction extends FunctionReference implements Function1 {
  NegativeButtonFunction(DataExportViewModel viewModel) {
    super(1, viewModel);
  }

  @Override
  public final String f() {
    return "negativeButton";
  }

  @Override
  public final KDeclarationContainer g() {
    return Reflection.a(DataExportViewModel.class);
  }

  @Override
  public final String i() {
    return "negativeButton(I)I";
  }

  public final int negativeButton(int state) {
    return DataExportViewModel.negativeButtonTextResFor((DataExportViewModel)this.h, state);
  }

  @Override
  public Object invoke(Object value) {
    // The argument must be a Number; anything else throws ClassCastException.
    return Integer.valueOf(this.negativeButton(((Number)value).intValue()));
  }
}
