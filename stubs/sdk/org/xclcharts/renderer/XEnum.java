package org.xclcharts.renderer;

/**
 * Stand-in for XCL-Charts: the styles a line may take.
 */
public class XEnum {
	public enum DotStyle {
		DOT
	}

	public enum LineStyle {
		SOLID, DASH
	}

	public enum LabelBoxStyle {
		TEXT
	}
}
