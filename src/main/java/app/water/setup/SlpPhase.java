/*
 * Three ordered phase constants; ordinal() runs from 0 to 2 in declaration order.
 */
package app.water.setup;

public enum SlpPhase
{
    slpPhaseOne,
    slpPhaseTwo,
    slpPhaseThree
}
