/**
 * One menu entry. Its action goes to ApplicationUtil.handleCommand() when chosen.
 */
public final class MenuItem
{
  public String label;  // wrapped into labelLines before drawing
  public int action;
  public int[] labelLines;  // recalculated when the label width changes.
  public int lineHeight;  // recalculated when the label width changes.
}
