/*
 * A parent bus's count is the sum of the buses added to it. Its listeners receive the total on
 * registration and again after every change in any child.
 */
package bus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Unread counts: a bus that holds others counts theirs too, and its listeners hear every change. */
public class MessageBusTest {

    @Test
    public void aParentBusAddsUpItsChildrenAndHearsTheirChanges() {
        MessageBus global = new MessageBus();
        MessageBus system = new MessageBus();
        MessageBus chat = new MessageBus();
        global.add(system);
        global.add(chat);
        List<Integer> heard = new ArrayList<>();
        global.addListener(heard::add);

        system.setCount(2);
        chat.setCount(3);
        chat.clear();

        assertEquals(2, global.getCount());
        // Trace: registration gives 0, system set to 2 gives 2, chat set to 3 gives 5, and
        // clearing chat gives 2.
        assertEquals(java.util.Arrays.asList(0, 2, 5, 2), heard);
    }

    @Test
    public void aRemovedListenerHearsNothingMore() {
        MessageBus orders = new MessageBus();
        List<Integer> heard = new ArrayList<>();
        listener.CountListener listener = heard::add;
        orders.addListener(listener);
        orders.removeListener(listener);
        orders.setCount(4);

        // Only the 0 delivered on registration is heard, yet the count still becomes 4.
        assertEquals(java.util.Collections.singletonList(0), heard);
        assertEquals(4, orders.getCount());
    }
}
