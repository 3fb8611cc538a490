// Stand-in for Doodle (cn.hzw.doodle): an item on the board that can be selected and moved.
package cn.hzw.doodle.core;

public interface IDoodleSelectableItem {
}
