/*
 * Defines the C2D_MESSAGE permission name as a constant for code.
 */
package com.sydavia.todo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sydavia.todo.permission.C2D_MESSAGE";
    }
}
