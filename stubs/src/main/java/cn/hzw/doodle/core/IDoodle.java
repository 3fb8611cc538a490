// Stand-in for Doodle (cn.hzw.doodle): a drawing board, handed to the doodle listeners.
package cn.hzw.doodle.core;

public interface IDoodle {
}
