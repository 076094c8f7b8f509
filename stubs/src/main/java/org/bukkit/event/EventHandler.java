package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in of Bukkit's EventHandler: marks a listener's method that gets the event of its parameter's type. */
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
