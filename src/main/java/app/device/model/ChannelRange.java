/*
 * Describes two integer ranges per hardness unit, each with its own command string, and converts
 * between values and zero-based widget positions. The low..high pair goes with the range command
 * and is used by buildLowRange, toLowIndex and clampLowValue. The min..max pair goes with the mask
 * command and is used by the High methods.
 */
package app.device.model;

import app.core.HexParser;
import app.format.field.IntRangeField;
import app.widget.range.base.BaseRange;

enum ChannelRange {
   whviUnknown(HardnessUnit.whUnknown,null,0,0,null,0,0),
   whviD(HardnessUnit.whDh,"setDHR",1,50,"setDHM",0,12),
   whviGb(HardnessUnit.whE,"setEHR",1,65,"setEHM",0,16),
   whviF(HardnessUnit.whFh,"setFHR",1,100,"setFHM",0,20),
   whviUs(HardnessUnit.whPpm,"setUSR",1,100,"setUSM",0,20);

   private final HardnessUnit setting;
   private final String rangeCommand;
   private final int lowValue;
   private final int highValue;
   private final String maskCommand;
   private final int minValue;
   private final int maxValue;

   ChannelRange(HardnessUnit setting,String rangeCommand,int lowValue,int highValue,
         String maskCommand,int minValue,int maxValue) {
      this.setting=setting;
      this.rangeCommand=rangeCommand;
      this.lowValue=lowValue;
      this.highValue=highValue;
      this.maskCommand=maskCommand;
      this.minValue=minValue;
      this.maxValue=maxValue;
      }

   public final BaseRange buildHighRange() {
      // The span counts every integer from minValue to maxValue, so its size is max-min+1: for
      // whviD that is 0..12, 13 entries, and whviUnknown gets a single entry, 0.
      BaseRange range=IntRangeField.createSpanFlag(minValue,1,maxValue-minValue+1,true);
      range.getSuffix().setResId(setting.getDecimals());
      return range;
      }

   public final BaseRange buildLowRange() {
      BaseRange range=IntRangeField.createSpanFlag(lowValue,1,highValue-lowValue+1,true);
      range.getSuffix().setResId(setting.getDecimals());
      return range;
      }

   protected final int toHighIndex(int in) {
      // Gives the zero-based position of a value, or -1 when HexParser.isInRange rejects it; on
      // whviGb, 5 maps to 5.
      return HexParser.isInRange(in,minValue,maxValue)?in-minValue:-1;
      }

   protected final int clampHighValue(int in) {
      // Adds minValue back to a position to get a value, and falls back to minValue when the
      // result fails the range check.
      in+=minValue;
      return !HexParser.isInRange(in,minValue,maxValue)?minValue:in;
      }

   protected final int toLowIndex(int in) {
      // On whviD, value 30 gives position 29 because lowValue is 1.
      return HexParser.isInRange(in,lowValue,highValue)?in-lowValue:-1;
      }

   protected final int clampLowValue(int in) {
      in+=lowValue;
      // Position 10 on whviD gives value 11, and a rejected sum falls back to lowValue.
      return !HexParser.isInRange(in,lowValue,highValue)?lowValue:in;
      }

   protected final String getMaskCommand() {
      return maskCommand;
      }

   protected final String getRangeCommand() {
      return rangeCommand;
      }

   protected final HardnessUnit getSetting() {
      return setting;
      }
   }
