/*
 * Listener receiving a chosen style; CellStyle is a type parameter, not a concrete class.
 */
package com.melvodor.client.android.lambdainterface;

public interface OnSelectCellStyleListener <CellStyle>
{
    void onSelect(CellStyle style);
}
