// Stands in for Vault's EconomyResponse: whether a withdrawal or deposit went through.
package net.milkbowl.vault.economy;

/**
 * Only the success flag; Vault's also carries amount, balance and error.
 */
public record EconomyResponse(boolean transactionSuccess) {
}
