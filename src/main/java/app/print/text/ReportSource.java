package app.print.text;

/**
 * Source rendered by a report service: it hands over its content as XML, which the service turns
 * into the PDF.
 */
public abstract class ReportSource extends RenderSource {

	public abstract String getXml();

}
