package app.main.tools.print.text;

/**
 * The page of a document: one root block its content is added to.
 */
public final class PageBuilder {

	// *** properties ***
	private final BlockBuilder root = new BlockBuilder(1f);

	// *** methods ***
	public final BlockBuilder getRoot() {
		return root;
	}

}
