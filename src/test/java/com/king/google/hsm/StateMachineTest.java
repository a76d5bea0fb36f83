/*
 * Builds a five-state tree whose listeners log each entry as the state id, with the event id when
 * there is one, and may push an event on entry. One test traces entry order through it.
 */
package com.king.google.hsm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StateMachineTest {
    private final List<String> log = new ArrayList<>();
    private StateMachine m;

    private StateListener enter(int id, Integer push) {
        return new StateListener() {
            public void onEnterState(Event e) {
                log.add(id + (e == null ? "" : ":" + e.getId()));
                if (push != null) m.push(push);
            }
        };
    }

    @Test
    public void ancestorTransitionsOuterFirstUnknownDroppedPushedInUpdateHandled() {
        m = new StateMachine.Builder()
                .addState(0).addTransition(9, 3).done()
                .addState(1, 0, enter(1, null)).done()
                .addState(2, 0, enter(2, null)).addTransition(6, 1).done()
                .addState(3, 2, enter(3, 8)).addTransition(8, 4).done()
                .addState(4, 2, enter(4, null)).done()
                .build(1);
        // 6 is unknown in state 1 and must not wait for state 2, which knows it
        m.push(6);
        m.push(9);
        m.update();
        // State 0 maps 9 to 3, entering 2 and 3; state 3 pushes 8 during update, which moves the
        // machine to sibling 4 in the same pass.
        assertEquals(List.of("1", "2:9", "3:9", "4:8"), log);
        m.update();
        assertEquals(4, log.size());
    }
}
