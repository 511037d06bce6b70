package com.lorsatia.appsupport.dataexport;

import unnamed.Function1;
import unnamed.FunctionReference;
import unnamed.KDeclarationContainer;
import unnamed.Reflection;

/**
 * Function passed to ReadyState.fromString: takes a state number and returns the view model's
 * title string resource for it.
 */
final class TitleFunction extends FunctionReference implements Function1 {
  TitleFunction(DataExportViewModel viewModel) {
    super(1, viewModel);
  }

  @Override
  public final String f() {
    return "title";
  }

  @Override
  public final KDeclarationContainer g() {
    return Reflection.a(DataExportViewModel.class);
  }

  @Override
  public final String i() {
    return "title(I)I";
  }

  public final int title(int state) {
    return DataExportViewModel.titleResFor((DataExportViewModel)this.h, state);
  }

  @Override
  public Object invoke(Object value) {
    // The argument must be a Number; anything else throws ClassCastException.
    return Integer.valueOf(this.title(((Number)value).intValue()));
  }
}
