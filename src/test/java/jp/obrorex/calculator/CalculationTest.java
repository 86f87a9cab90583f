/*
 * Checks Calculation on formula strings written with * and /, where the flag picks left-to-right
 * order (true) or × and ÷ first (false). Also checks its text helpers for numbers and formulas.
 */
package jp.obrorex.calculator;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalculationTest {

	Calculation Calcu = new Calculation();

	@Test
	public void leftToRightOrMultAndDiviFirst() {
		assertEquals("20", Calcu.Calculation("2+3*4=", true));
		assertEquals("14", Calcu.Calculation("2+3*4=", false));
		assertEquals("2", Calcu.Calculation("8-2*6/2=", false));
		// A formula that ends in an operator with no = gives 3 here, not 5.
		assertEquals("3", Calcu.Calculation("2+3*", false));
		assertEquals("", Calcu.Calculation("", true));
	}

	@Test
	public void divisionByZeroGivesZeroAndDivisionStopsAtTenPlaces() {
		assertEquals("0", Calcu.Calculation("5/0=", true));
		assertEquals("0", Calcu.Calculation("5/0.0=", true));
		// The quotient is cut after ten places, not rounded.
		assertEquals("0.6666666666", Calcu.Calculation("2/3=", true));
	}

	@Test
	public void percentAndLeadingMinus() {
		assertEquals("20", Calcu.Calculation("200*10%", true));
		assertEquals("-6", Calcu.Calculation("-3*2=", true));
		// The second minus is read as the sign of 2, so 3 minus -2 gives 5.
		assertEquals("5", Calcu.Calculation("3--2=", true));
	}

	@Test
	public void normalizeCutsTrailingZerosAfterADot() {
		assertEquals("12.5", Calcu.NormalizeNumber("12.500"));
		assertEquals("3", Calcu.NormalizeNumber("3.000"));
		assertEquals("100", Calcu.NormalizeNumber("100"));
	}

	@Test
	public void valueTextInTheFourFormats() {
		assertEquals("-1,234,567.5", Calculation.GetValueText("-1234567.5", 0, false));
		// Format 1 groups with spaces and uses a comma as the decimal mark.
		assertEquals("1 234,5", Calculation.GetValueText("1234.5", 1, false));
		// With the flag true a trailing decimal mark stays; with false, as on the next line, it is
		// dropped.
		assertEquals("123.456,", Calculation.GetValueText("123456.", 2, true));
		assertEquals("123'456", Calculation.GetValueText("123456.", 3, false));
		assertEquals("999", Calculation.GetValueText("999", 0, false));
		assertEquals("5×-=", Calcu.GetFormulaText("5*-=", 0));
	}
}
