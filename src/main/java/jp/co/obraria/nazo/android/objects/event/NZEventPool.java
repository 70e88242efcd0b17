/*
 * Keeps a list of NZEvent objects in a Vector and adds a lookup by event number. Each mutating
 * method, plus contains, is synchronized on the pool and follows the same steps: it waits once for
 * a notifyAll if manipulateLock is set, sets the flag, delegates to the Vector, clears the flag
 * and wakes any waiters. remove(Object) and retainAll skip this step. The event-number lookups
 * lock on the Vector instead. The other read methods delegate straight to the Vector.
 */
package jp.co.obraria.nazo.android.objects.event;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class NZEventPool implements List<NZEvent> {
	/**
	 * Backing store. getNZEvent and containsEventNo lock on this Vector, while the synchronized
	 * methods lock on the pool itself, so the two groups do not exclude each other.
	 */
	Vector<NZEvent> eventPool;
	/**
	 * Inside the guarded methods the flag is set and cleared while the monitor is held, so
	 * normally only setManipulateLock leaves it true for another call to see.
	 */
	private boolean manipulateLock = false;
	
	public NZEventPool(){
		eventPool = new Vector<NZEvent>();
	}
	
	/**
	 * Scans in list order and returns the first match, or null. For a pool holding events numbered
	 * 11 and 12, eventNo 12 returns the second entry and 13 returns null.
	 */
	public NZEvent getNZEvent(int eventNo){
		synchronized(eventPool){
			for(int index = 0 ;index < eventPool.size(); index++ ){
				if(eventPool.get(index).getEventNo() == eventNo){
					return  eventPool.get(index);
				}
			}
		}
		return null;
	}
	
	/**
	 * The check is an if, not a loop, so one notifyAll lets the append go ahead. An interrupt is
	 * printed and the append also goes ahead.
	 */
	@Override
	public synchronized boolean add(NZEvent object) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		boolean bfr = eventPool.add(object);
		manipulateLock = false;
		// Wakes any guarded call that is blocked in wait() on this pool.
		notifyAll();
		return bfr;
	}

	/**
	 * location must lie between 0 and size, as for Vector.add(int, E).
	 */
	@Override
	public synchronized void add(int location, NZEvent object) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		eventPool.add(location,object);
		manipulateLock = false;
		notifyAll();

	}

	@Override
	public synchronized boolean addAll(Collection<? extends NZEvent> collection) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		boolean bfr = eventPool.addAll(collection);
		manipulateLock = false;
		notifyAll();
		return bfr;
	}

	@Override
	public synchronized boolean addAll(int location,
			Collection<? extends NZEvent> collection) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		boolean bfr = eventPool.addAll(location,collection);
		manipulateLock = false;
		notifyAll();
		return bfr;
	}

	@Override
	public synchronized void clear() {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		eventPool.clear();
		manipulateLock = false;
		notifyAll();		
	}

	/**
	 * Matches by NZEvent equality, not by event number; containsEventNo compares numbers.
	 */
	@Override
	public synchronized boolean contains(Object object) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		boolean bfr = eventPool.contains(object);
		manipulateLock = false;
		notifyAll();
		return bfr;
	}
	
	/**
	 * eventno must not be null, because intValue() is called on it. The method reads the eventNo
	 * field directly rather than calling getEventNo.
	 */
	public boolean containsEventNo(Integer eventno){
		boolean bfr = false; 
		synchronized(eventPool){
			for(NZEvent event :eventPool){
				if(event.eventNo == eventno.intValue()){
					bfr = true;
					break;
				}
			}
		}
		return bfr;
	}

	/**
	 * From here, unsynchronized methods skip both the flag and the pool monitor and rely only on
	 * Vector's own locking.
	 */
	@Override
	public boolean containsAll(Collection<?> arg0) {
		return eventPool.containsAll(arg0);
	}

	@Override
	public NZEvent get(int location) {
		return eventPool.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return eventPool.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return eventPool.isEmpty();
	}

	/**
	 * Returns the Vector's own fail-fast iterator, which may throw ConcurrentModificationException
	 * if the pool changes during iteration.
	 */
	@Override
	public Iterator<NZEvent> iterator() {
		return eventPool.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return eventPool.lastIndexOf(object);
	}

	@Override
	public ListIterator<NZEvent> listIterator() {
		return eventPool.listIterator();
	}

	@Override
	public ListIterator<NZEvent> listIterator(int location) {
		return eventPool.listIterator(location);
	}

	@Override
	public synchronized NZEvent remove(int location) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		NZEvent bfr = eventPool.remove(location);
		manipulateLock = false;
		notifyAll();
		return bfr;			
	}
	
	// Removes the first event with the same event number
	@Override
	public synchronized boolean remove(Object object) {
		// Throws ClassCastException for anything that is not an NZEvent. The flag is neither
		// checked nor set here.
		NZEvent bObjec = (NZEvent)object;
		for(NZEvent event : eventPool){
			if(event.getEventNo() == bObjec.getEventNo()){
				// Removes the first element equal to event. Returning right away means the
				// for-each iterator never advances after the list has changed.
				eventPool.remove(event);
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean removeAll(Collection<?> collection) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		boolean bfr = eventPool.removeAll(collection);
		manipulateLock = false;
		notifyAll();
		return bfr;			
	}

	/**
	 * Not synchronized, so the flag does not hold it back.
	 */
	@Override
	public boolean retainAll(Collection<?> collection) {
		return eventPool.retainAll(collection);
	}

	@Override
	public synchronized NZEvent set(int location, NZEvent object) {
		if(manipulateLock){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		manipulateLock = true;
		NZEvent bfr = eventPool.set(location,object);
		manipulateLock = false;
		notifyAll();
		return bfr;		
	}

	@Override
	public int size() {
		return eventPool.size();
	}
	@Override
	public List<NZEvent> subList(int start, int end) {
		return eventPool.subList(start,end);
	}

	@Override
	public Object[] toArray() {
		return eventPool.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return eventPool.toArray(array);
	}

	public boolean isManipulateLock() {
		return manipulateLock;
	}

	/**
	 * Setting this to true from outside makes the next guarded call wait until some notifyAll
	 * wakes it.
	 */
	public void setManipulateLock(boolean manipulateLock) {
		this.manipulateLock = manipulateLock;
	}
}
