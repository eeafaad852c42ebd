/*
 * Maps six inherited ParagraphSettings fields to page-style accessors. The object-typed setters
 * store any value, null included, while the int and double setters clamp negative input to zero.
 * In the report, footer and text style print through toString, and the other two objects through
 * getLabel.
 */
package app.report.page;

import app.print.layout.ParagraphSettings;
import app.heating.options.PipeDiameter;
import app.heating.options.PipeMaterial;
import app.heating.options.Thickness;
import app.heating.options.WaterFilterType;

public class PageStyle extends ParagraphSettings {
     public final PipeDiameter getFooter() {
          return hyphenation;
      }
 
     public final int getMarginLeft() {
          return indentation;
      }
 
     public final Thickness getTextStyle() {
          return mergeStyle;
      }
 
     public final PipeMaterial getMarginRight() {
          return paragraphMode;
      }
 
     public final double getLineSpacing() {
          return spacing;
      }
 
     public final WaterFilterType getFontSize() {
          return wordFit;
      }
 
     public final void setFooter(PipeDiameter pipeDiameter) {
          this.hyphenation = pipeDiameter;
      }
 
     /**
      * Negative margins become zero, so setMarginLeft(-2) stores and returns 0.
      */
     public final int setMarginLeft(int i2) {
          return indentation = Math.max(i2, 0);
      }
 
     public final void setTextStyle(Thickness thickness) {
          this.mergeStyle = thickness;
      }
 
     public final void setMarginRight(PipeMaterial pipeMaterial) {
          this.paragraphMode = pipeMaterial;
      }
 
     /**
      * Line spacing is clamped like the margin, so -1.5 becomes 0.0. The report prints it with two
      * decimals.
      */
     public final double setLineSpacing(double d2) {
          return spacing = Math.max(d2, 0.0d);
      }
 
     public final void setFontSize(WaterFilterType waterFilterType) {
          this.wordFit = waterFilterType;
      }
 }
