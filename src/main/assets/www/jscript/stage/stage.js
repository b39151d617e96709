// Placeholder for the stage script.
