package com.garvomex.adhd;

public class Averager {

	// array of numbers to average
	int [] numbers;
	
	// current position in array
	int currentWriteIndex;
	
	// number of numbers to average
	int count;
	
	// log2 of count
	int powerOfTwo;
	int currentCount;
	boolean isFull;
	int mask;
	
	// constructor
	public Averager(int sizePowerOfTwo) {
		powerOfTwo = sizePowerOfTwo;
		// e.g. 3 gives count 8 and mask 7, so index 8 wraps to 0; the power-of-two size is what
		// lets masking wrap and shifting divide.
		count = 1<<sizePowerOfTwo;
		this.numbers = new int [count];
		mask = count-1;
		currentWriteIndex = 0;
		currentCount = 0;
		isFull = false;
	}
	
	// add a number to the average
	public void add(int number) {
		
		// add number to array
		numbers [currentWriteIndex++] = number;
		
		// wrap write index around the ring buffer
		currentWriteIndex &= mask; 
		
		// if array is not full, increment count
		if(!isFull)
		{
			++currentCount;
			isFull = (currentCount >= count);		
		}	
	}
	
	// compute the average
	public double doubleAverage()
	{
		// Unfilled slots are never read: before wrap, slots 0..currentCount-1 are exactly those
		// written. No numbers gives 0/0, NaN.
		double average = 0;
		
		// return the sum of the numbers divided by the number of numbers
		for (int i = 0; i < currentCount; i++) {	
			average += numbers [i];
		}
		return average /= currentCount;
	}
	
	// compute the average
	public int intAverage()
	{
		int average = 0;		
		
		// return the sum of the numbers divided by the number of numbers
		for (int i = 0; i < currentCount; i++) {	
			average += numbers [i];
		}
		// Full means currentCount equals count, so shifting divides by count.
		if(isFull) average >>= powerOfTwo;
		else average /= currentCount;		
		return average;
	}
	
	// compute the average
	public long longAverage()
	{
		long average = 0;		
		
		// return the sum of the numbers divided by the number of numbers
		for (int i = 0; i < currentCount; i++) {	
			average += numbers [i];
		}
		if(isFull) average >>= powerOfTwo;
		else average /= currentCount;		
		return average;
	}
}
