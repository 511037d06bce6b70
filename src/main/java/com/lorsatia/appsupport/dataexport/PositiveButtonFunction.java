package com.lorsatia.appsupport.dataexport;

import unnamed.Function1;
import unnamed.FunctionReference;
import unnamed.KDeclarationContainer;
import unnamed.Reflection;

/**
 * Function passed to ReadyState.fromString: takes a state number and returns the view model's
 * positive button string resource, special only for states 2 and 3.
 */
final class PositiveButtonFunction extends FunctionReference implements Function1 {
  PositiveButtonFunction(DataExportViewModel viewModel) {
    super(1, viewModel);
  }

  @Override
  public final String f() {
    return "positiveButton";
  }

  @Override
  public final KDeclarationContainer g() {
    return Reflection.a(DataExportViewModel.class);
  }

  @Override
  public final String i() {
    return "positiveButton(I)I";
  }

  public final int positiveButton(int state) {
    return DataExportViewModel.positiveButtonTextResFor((DataExportViewModel)this.h, state);
  }

  @Override
  public Object invoke(Object value) {
    // The argument must be a Number; anything else throws ClassCastException.
    return Integer.valueOf(this.positiveButton(((Number)value).intValue()));
  }
}
