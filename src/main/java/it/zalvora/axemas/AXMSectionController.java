/*
 * Base class for per-section controllers; NavigationSectionsManager builds subclasses by
 * reflection through a public constructor taking the SectionFragment, so subclasses must keep that
 * constructor.
 */
package it.zalvora.axemas;

/**
 * Controller of a {@link SectionFragment}: NavigationSectionsManager creates one with each section
 * of an activity, of the class registered for it.
 */
public class AXMSectionController {

	protected SectionFragment section;

	public AXMSectionController(SectionFragment section) {
		this.section = section;
	}

	/**
	 * Called each time the section comes back on screen.
	 */
	public void sectionFragmentWillResume() {
	}
}
