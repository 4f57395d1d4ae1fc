package com.lorridor.core.defs;

/**
 * Enumerations of the core model.
 */
public class Types
{
	private Types()
	{
	}

	/**
	 * The speed modes (clock configurations) of a CPU; the i-th constant is the i-th speed mode of
	 * the timing settings and possibilities.
	 */
	public enum TSpeedMode
	{
		/** High speed clock configuration. */
		smHIGH,
		/** Low speed clock configuration. */
		smLOW,
		/** Slow speed clock configuration. */
		smSLOW
	}

	/**
	 * Code generation mode of a component.
	 */
	public enum TGenCodeMode
	{
		/** Code is generated, user changes in generated files are preserved. */
		gcmSMART,
		/** Code is always written. */
		gcmALWAYS_WRITE,
		/** Code is never written. */
		gcmDONT_WRITE
	}

	/**
	 * Kinds of timing items: what the timing value means and which runtime settings it offers.
	 */
	public enum TTimingType
	{
		tmgBAUD, tmgTMRCNTR_INP_CLK, tmgCAPTURE, tmgPERIOD, tmgPERIOD_INCL0, tmgCONVERSION_TIME, tmgUNIVERSAL,
		tmgUNIVERSAL_incl0, tmgCOMPARE_VALUE, tmgCMPVAL_NoHiLIMIT, tmgCMPVAL_incl0, tmgCMPVAL_full, tmgBAUD_LIST,
		tmgTMRCNTR_INP_CLK_LIST, tmgPERIOD_LIST, tmgPERIOD_LIST_incl0, tmgUNIVERSAL_LIST, tmgUNIVERSAL_LIST_incl0,
		tmgCOMPACT_PERIOD, tmgCMPVAL_COMPACT, tmgCMPVAL_full_COMPACT, tmgCMPVAL_incl0_COMPACT,
		tmgCMPVAL_NoHiLIMIT_COMPACT
	}

	/**
	 * Where an item is displayed.
	 */
	public enum DisplayItemIn
	{
		/** In the property table (tree) and in graphical views. */
		TABLE_AND_GRAPHICAL(true, true),
		/** In graphical views only; hidden in the tree (groups are flattened there). */
		GRAPHICAL_VIEW(true, false),
		/** Nowhere. */
		NONE(false, false);

		private final boolean displayed;
		private final boolean inTable;

		private DisplayItemIn(boolean displayed, boolean inTable)
		{
			this.displayed = displayed;
			this.inTable = inTable;
		}

		/**
		 * @return true when the item is displayed somewhere
		 */
		public boolean canBeDisplayed()
		{
			return displayed;
		}

		/**
		 * @return true when the item is displayed in the property table
		 */
		public boolean canBeDisplayedInTable()
		{
			return inTable;
		}
	}
}
