/*
 * Builds a tree of integer-identified states with Builder and State, then runs events through it.
 * build enters every state on the path from the root to the initial one with a null event. Each
 * later transition enters only the states below the deepest ancestor shared with the current
 * state. Only entries are reported; no listener hears about a state being left. Parents,
 * transitions and the initial state are kept as ids and looked up in the one map the builder
 * filled.
 */
package com.king.google.hsm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hierarchical state machine. Events may be pushed from any thread; update() handles them in
 * order, each through the nearest transition on the current state or its ancestors.
 */
public class StateMachine {
    /**
     * The builder's own map, not a copy, so states added after build() are reachable too.
     */
    private final Map<Integer, State> mStates;
    private final Queue<Event> mEvents = new ConcurrentLinkedQueue<Event>();
    private State mCurrent;

    private StateMachine(Map<Integer, State> states, int initial) {
        mStates = states;
        mCurrent = states.get(initial);
        for (State state : path(mCurrent)) {
            state.enter(null);
        }
    }

    public void push(int id) {
        push(id, null);
    }

    public void push(int id, String data) {
        mEvents.add(new Event(id, data));
    }

    public void update() {
        // Events pushed while this runs are handled in the same pass; unhandled ones are dropped.
        Event event;
        while ((event = mEvents.poll()) != null) {
            // The walk ends at a root, whose null parent finds no state; e.g. with current 1 under
            // 0, event 9 is tried on 1 and then on 0.
            for (State state = mCurrent; state != null; state = mStates.get(state.mParent)) {
                Integer target = state.mTransitions.get(event.getId());
                if (target != null) {
                    transition(mStates.get(target), event);
                    break;
                }
            }
        }
    }

    private void transition(State target, Event event) {
        List<State> from = path(mCurrent);
        List<State> to = path(target);
        int common = 0;
        // E.g. going from [0,2,3] to [0,2,4] shares 2 states, so only 4 is entered; going from
        // [0,1] to [0,2,3] shares 1, so 2 and then 3 are entered.
        while (common < from.size() && common < to.size() && from.get(common) == to.get(common)) {
            common++;
        }
        // A target that is the current state or one of its ancestors is entered itself.
        common = Math.min(common, to.size() - 1);
        mCurrent = target;
        for (State state : to.subList(common, to.size())) {
            state.enter(event);
        }
    }

    // The states from the root down to the given one.
    private List<State> path(State state) {
        LinkedList<State> path = new LinkedList<State>();
        for (; state != null; state = mStates.get(state.mParent)) {
            path.addFirst(state);
        }
        return path;
    }

    public static class Builder {
        private final Map<Integer, State> mStates = new HashMap<Integer, State>();

        public State addState(int id) {
            return add(id, null, null);
        }

        public State addState(int id, int parent) {
            return add(id, parent, null);
        }

        public State addState(int id, int parent, StateListener listener) {
            return add(id, parent, listener);
        }

        /**
         * A second state with the same id replaces the first in the map; ids given as parents are
         * not checked here.
         */
        private State add(int id, Integer parent, StateListener listener) {
            State state = new State(this, parent, listener);
            mStates.put(id, state);
            return state;
        }

        public StateMachine build(int initial) {
            return new StateMachine(mStates, initial);
        }
    }

    public static class State {
        private final Builder mBuilder;
        private final Integer mParent;
        private final StateListener mListener;
        private final Map<Integer, Integer> mTransitions = new HashMap<Integer, Integer>();

        private State(Builder builder, Integer parent, StateListener listener) {
            mBuilder = builder;
            mParent = parent;
            mListener = listener;
        }

        public State addTransition(int event, int target) {
            // One target per event id; adding the same event again overwrites it.
            mTransitions.put(event, target);
            return this;
        }

        public Builder done() {
            return mBuilder;
        }

        private void enter(Event event) {
            if (mListener != null) {
                mListener.onEnterState(event);
            }
        }
    }
}
