// Placeholder for the form renderer script.
