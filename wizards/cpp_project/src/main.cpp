/*
 * The program of a new C++ project: a greeter prints its greeting.
 */
#include <iostream>

class Greeter {
public:
	void greet() const {
		std::cout << "@GREETING@" << std::endl;
	}
};

int main() {
	Greeter().greet();
	return 0;
}
