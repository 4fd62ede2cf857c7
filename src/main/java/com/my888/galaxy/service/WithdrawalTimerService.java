/*
 * Withdrawal timer variant whose own class name lets screens find the running cooldown.
 */
package com.my888.galaxy.service;

public class WithdrawalTimerService extends TimerService {
}
