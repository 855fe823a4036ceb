/*
 * The program of a new C project: prints its greeting.
 */
#include <stdio.h>

int main(void) {
	printf("@GREETING@\n");
	return 0;
}
